/*
 * Stores batches of captured strings as compressed files instead of sending them. Each batch is
 * joined into text with one entry per line and packed as a single entry of a zip archive at the
 * highest compression level. The archive is written to a new numbered file derived from the
 * configured path. The numbering counter and its lock are static, so instances in the same process
 * never pick the same number.
 */
package br.com.zenmeren.metric.reporter.wrapper.resolver;

import br.com.zenmeren.metric.reporter.constantes.MetricChaves;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class URLStorer implements InfluxDbStorageService {

    private static final Logger LOG = Logger.getLogger(URLStorer.class);
    private static final Object LOCK = new Object();
    private static final Integer NIVEL_DE_COMPACTACAO = Deflater.BEST_COMPRESSION;

    private static Integer contador = 0;

    private String arquivo;

    public URLStorer(Map<String, Object> propriedades) throws IOException {
        this.arquivo = (String) propriedades.get(MetricChaves.ARQUIVO.getChave());

        // Only the parent directory of the configured path is created; the files themselves are
        // named later by getArquivoParaCompactacao.
        garantirExistenciaDoDiretorio(arquivo);
    }

    private void garantirExistenciaDoDiretorio(String caminhoDoArquivo) {
        File arquivo = new File(caminhoDoArquivo);
        File diretorio = arquivo.getParentFile();

        if (diretorio != null && !diretorio.exists()) {
            try {
            diretorio.mkdirs();
            } catch (Exception e) {
                LOG.trace("Erro ao criar o diretório de métricas.", e);
            }
        }
    }

    @Override
    public void tratarContents(List<String> contents) {
        FileOutputStream fos = null;

        try {
            String conteudoEmString = getConteudoComoString(contents);

            File arquivoF = getArquivoParaCompactacao();
            // For a configured path /dados/metricas, the first file is metricas_1.zip and its
            // entry is metricas_1.txt.
            String nomeDoArquivoDeSaida = arquivoF.getName().replace(".zip", ".txt");
            byte[] zipBytes = zip(conteudoEmString.getBytes("UTF-8"), NIVEL_DE_COMPACTACAO, nomeDoArquivoDeSaida);

            fos = new FileOutputStream(arquivoF);

            fos.write(zipBytes);
        } catch (IOException e) {
            LOG.error("Erro ao tentar salvar metrica no arquivo.", e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                LOG.trace("Erro ao fechar a Stream de arquivo.", e);
            }
        }
    }

    public String getConteudoComoString(List<String> conteudos) {
        StringBuilder sb = new StringBuilder();

        for (String conteudo : conteudos) {
            // Each entry, including the last, is followed by the platform line separator.
            sb.append(conteudo).append(System.getProperty("line.separator"));
        }

        return sb.toString();
    }

    private File getArquivoParaCompactacao() {
        // Pula os arquivos já gravados, inclusive por uma execução anterior.
        synchronized (LOCK) {
            File arquivoZip;
            do {
                // The counter starts at 0 and is raised before each check, so numbering begins at
                // 1.
                contador++;
                arquivoZip = new File(arquivo + "_" + contador + ".zip");
            } while (arquivoZip.exists());

            return arquivoZip;
        }
    }

    private static byte[] zip(byte[] bytes, int level, String entryName) {
        ByteArrayOutputStream baos = null;
        ZipOutputStream zos = null;

        try {
            baos = new ByteArrayOutputStream(bytes.length);
            zos = new ZipOutputStream(baos);

            zos.putNextEntry(new ZipEntry(entryName));
            // The level is set right after the entry is opened and before any data is written, so
            // it applies to all of that entry's data.
            zos.setLevel(level);

            zos.write(bytes);
            zos.close();

            return baos.toByteArray();
        } catch (IOException e) {
            LOG.error("Erro no momento de montar o ZIP da metrica.", e);
            // On an IO error the uncompressed bytes are returned, so the .zip file then holds
            // plain text.
            return bytes;
        }
    }

}
